/*
 * Replacement for the serial port library (android_serialport_api): the finder of serial devices,
 * which SerialPortManager only creates.
 */
package android_serialport_api;

public class SerialPortFinder {
}
