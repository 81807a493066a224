// Stand-in for the Logger library (com.orhanobut.logger 1.x): LogLevel, FULL logs, NONE is silent.
package com.orhanobut.logger;

public enum LogLevel {
    FULL, NONE
}
