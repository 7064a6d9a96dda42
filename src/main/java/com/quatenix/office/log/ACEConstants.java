package com.quatenix.office.log;

/**
 * Constants of the usage-logging (ACE) facade that LoggingManager implements. It declares no
 * constants.
 */
public interface ACEConstants {
}
