package com.stickycoding.Rokon; public class y {}
