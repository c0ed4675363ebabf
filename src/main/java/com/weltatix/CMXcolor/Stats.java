/*
 * Plain holder for reading counts and value statistics. min and max start at 200000 and -200000,
 * so min exceeds max until they are updated.
 */
package com.weltatix.CMXcolor;

public class Stats
{
    public int numReads = 0;
    public int numClears = 0;
    public int numObstructs = 0;
    public double mean = 0;
    public double min = 200000;
    public double max = -200000;
    public double stdDev = 0;
}
