package com.quatenix.office.appevent;

/**
 * An event of the office engine, handed to GcsApi.handleAppEvent. The engine is not rebuilt, so
 * nothing makes one; only the type is named.
 */
public class AppEvent {
}
