package com.stickycoding.Rokon; public class k {}
