package com.stickycoding.Rokon; public class o {}
