/*
 * A single public mutable static that WithBackend and SignUpTest overwrite while running, so it is
 * not a fixed constant.
 */
package com.gallalix.freesms;

/**
 * Where the app's backend lives. Every request posts to appUrl + "<name>.php". The address is a
 * setting pointing at this machine, where the backend stand-in (stubs/server) listens on port
 * 8080; tests point it at their own server.
 */
public class base {
    public static String appUrl = "http://localhost:8080/";
}
