/*
 * Holds a float position and size, plus an int index starting at -1.
 */
package cn.mellerex.wepi.mclient.controller.sms;

public class BitmapEntity {
    float x,y,width,height;
    int index = -1;

    static int devide = 1;
}
