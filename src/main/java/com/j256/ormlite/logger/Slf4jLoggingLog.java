/*
 * Adapts the library's Log interface to an SLF4J Logger looked up by class name, translating each
 * Level into the matching SLF4J check or call.
 */
package com.j256.ormlite.logger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SL4J logger implementation.
 * 
 */
public class Slf4jLoggingLog implements Log {

	/**
	 * Obtained once, in the constructor, from the name passed in.
	 */
	public final Logger logger;

	public Slf4jLoggingLog(String clazzName) {
		logger = LoggerFactory.getLogger(clazzName);
	}

	@Override
	public boolean isLevelEnabled(Level level) {
		switch (level) {
		case TRACE:
			return logger.isTraceEnabled();
		case DEBUG:
			return logger.isDebugEnabled();
		case INFO:
			return logger.isInfoEnabled();
		case WARNING:
			return logger.isWarnEnabled();
		case ERROR:
			return logger.isErrorEnabled();
		// SLF4J has no fatal level, so FATAL is checked and written as ERROR, here and in both log
		// methods.
		case FATAL:
			return logger.isErrorEnabled();
		}
		// Reached only for a Level value with no case above; such values are treated as INFO.
		return logger.isInfoEnabled();
	}

	@Override
	public void log(Level level, String msg) {
		switch (level) {
		case TRACE:
			logger.trace(msg);
			return;
		case DEBUG:
			logger.debug(msg);
			return;
		case INFO:
			logger.info(msg);
			return;
		case WARNING:
			logger.warn(msg);
			return;
		case ERROR:
			logger.error(msg);
			return;
		case FATAL:
			logger.error(msg);
			return;
		}
		logger.info(msg);
	}

	@Override
	public void log(Level level, String msg, Throwable t) {
		switch (level) {
		case TRACE:
			logger.trace(msg, t);
			return;
		case DEBUG:
			logger.debug(msg, t);
			return;
		case INFO:
			logger.info(msg, t);
			return;
		case WARNING:
			logger.warn(msg, t);
			return;
		case ERROR:
			logger.error(msg, t);
			return;
		case FATAL:
			logger.error(msg, t);
			return;
		}
		logger.info(msg, t);
	}
}
