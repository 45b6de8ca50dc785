package com.stickycoding.Rokon; public class l {}
