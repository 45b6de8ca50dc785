package com.stickycoding.Rokon; public class g {}
