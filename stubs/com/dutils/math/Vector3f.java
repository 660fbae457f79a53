/*
 * Replacement for the com.dutils utility library, which no registry serves:
 * written from this plug-in's calls, with only the members it uses.
 */
package com.dutils.math;

public class Vector3f {
    public float x;
    public float y;
    public float z;

    public void add(Vector3f v) {
        x += v.x;
        y += v.y;
        z += v.z;
    }

    public void set(Vector3f v) {
        x = v.x;
        y = v.y;
        z = v.z;
    }
}
