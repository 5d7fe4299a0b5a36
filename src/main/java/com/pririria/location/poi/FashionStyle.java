/*
 * A named fashion style; POIResponse fills only name when reading stores.
 */
package com.pririria.location.poi;

import java.util.Vector;

/**
 * 
 * Fashion Style.
 * 
 *
 */
public class FashionStyle {

	public String name = null;

	public Vector styles = null;

}
