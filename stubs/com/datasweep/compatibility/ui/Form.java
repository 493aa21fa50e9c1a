// Stand-in for the server's client library (not the real class); see README.
package com.datasweep.compatibility.ui;

/** The top component of a form; its blob starts with the form flag. */
public class Form extends CComponent {
}
