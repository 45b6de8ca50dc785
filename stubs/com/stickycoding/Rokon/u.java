package com.stickycoding.Rokon; public class u {}
