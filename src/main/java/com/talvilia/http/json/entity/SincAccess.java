/*
 * An empty class with no fields, constructors or methods.
 */
package com.talvilia.http.json.entity;

public class SincAccess {
}
