package com.talvaria.activity;

/**
 * A user-defined activity, brought by an add-on jar. An activity is a Java bean: a public class
 * with a public no-argument constructor whose get/set properties carry its settings.
 */
public interface IActivity {
}
