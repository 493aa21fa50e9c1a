// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.client;

public class Sublot extends Keyed {
}
