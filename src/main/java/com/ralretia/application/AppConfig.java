package com.ralretia.application;

import com.ralretia.util.Config;

/**
 * The application's settings, read from the file named config in the working directory.
 */
public class AppConfig extends Config {
}
