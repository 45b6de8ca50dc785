package com.stickycoding.Rokon; public class w {}
