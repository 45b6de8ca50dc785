package com.stickycoding.Rokon; public class v {}
