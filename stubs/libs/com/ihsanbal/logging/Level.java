// Stand-in for LoggingInterceptor's Level (com.ihsanbal.logging): BASIC, the one level the app uses.
package com.ihsanbal.logging;

public enum Level {
    BASIC
}
