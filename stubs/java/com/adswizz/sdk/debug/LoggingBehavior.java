// Stand-in for the AdsWizz SDK's log levels (com.adswizz.sdk.debug.LoggingBehavior): plain.
package com.adswizz.sdk.debug;

public enum LoggingBehavior { INFORMATIONAL, ERRORS, DEVELOPER_ERRORS }
