// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser, written for this project; not the real library.
package com.facebook.model;

/** The user that Request.newMeRequest answers; getProperty("email") gives the email. */
public interface GraphUser extends GraphObject {

	String getId();

	String getName();
}
