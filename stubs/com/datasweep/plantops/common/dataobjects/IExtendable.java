// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.plantops.common.dataobjects;

/** A data object that carries user-defined attribute values. */
public interface IExtendable {
    DUDAInstance getUserDefinedAttributes();
}
