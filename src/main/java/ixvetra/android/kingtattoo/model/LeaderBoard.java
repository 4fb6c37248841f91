/*
 * Declares a type with no members, so its instances carry no data.
 */
package ixvetra.android.kingtattoo.model;

public class LeaderBoard {

}
