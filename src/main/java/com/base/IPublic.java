package com.base;

/**
 * Marks the classes and interfaces that belong to the SDK's public API.
 */
public interface IPublic {
}
