package com.stickycoding.Rokon; public class h {}
