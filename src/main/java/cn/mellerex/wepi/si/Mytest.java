/*
 * Declares an entry point whose main method is empty, so running it does nothing.
 */
package cn.mellerex.wepi.si;

public class Mytest {

	public static void main(String[] args) {
	}
}
