package com.stickycoding.Rokon; public class f {}
