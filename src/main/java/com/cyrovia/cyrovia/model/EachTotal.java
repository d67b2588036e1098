/*
 * Wraps a package-visible list of EachMode entries in the field data.
 */
package com.cyrovia.cyrovia.model;

import java.util.List;

public class EachTotal {

    List<EachMode>data;

}
