/*
 * Starts the program by loading the car models into DR_Utils' static list.
 */
package com.cm.dragracing;

public class Main {
	public static void main(String[] args) {
		DR_Utils.loadCars();
	}
}
