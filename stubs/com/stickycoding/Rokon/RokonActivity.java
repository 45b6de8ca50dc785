package com.stickycoding.Rokon; public abstract class RokonActivity extends android.app.Activity {}
