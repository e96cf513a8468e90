package com.elnono.config;

/**
 * Add/Update any configuration settings here
 * 
 */
public class Config extends ConfigDefault {

}
