package com.quatenix.office.log;

/**
 * Constants of the usage-logging (ACE) facade that LoggingManager implements. It declares none
 * that the code reads.
 */
public interface ACEConstants {
}
