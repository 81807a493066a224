// Stand-in for the Logger library (com.orhanobut.logger 1.x): Settings, the tag, level and
// method count that Logger.init sets up.
package com.orhanobut.logger;

public class Settings {

    String tag = "PRETTYLOGGER";
    LogLevel logLevel = LogLevel.FULL;
    int methodCount = 2;

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }
}
