/*
 * Holds one traffic-jam or police point: its coordinates plus its exp_secs string.
 */
package com.pririria.app.speeddetector.api;

public class Traffic
{    
    public double latitude;
    public double longitude;
    public String exp_secs;
}
