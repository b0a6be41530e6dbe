package com.lanvilin.cluster;

import java.util.Observable;

/**
 * Base class for a change-observable object.
 */
public class ClusterObject extends Observable {

/** Dump this object for debug. */
public void dump () { }

}  // end of class ClusterObject
