/*
 * BaseDataModel subclass that adds no handler, fields or callbacks of its own.
 */
package org.galdalin.kwjzew.data.network;

public class RecommandAppDataModel extends BaseDataModel {
}
