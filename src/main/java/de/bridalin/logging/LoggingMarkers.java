/*
 * Provides the shared log4j marker that tags database log entries.
 */
package de.bridalin.logging;

import org.apache.logging.log4j.Marker;
import org.apache.logging.log4j.MarkerManager;

public class LoggingMarkers {

	public static final Marker DATABASE = MarkerManager.getMarker("DATABASE");
}
