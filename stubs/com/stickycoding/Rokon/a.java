package com.stickycoding.Rokon; public class a {}
