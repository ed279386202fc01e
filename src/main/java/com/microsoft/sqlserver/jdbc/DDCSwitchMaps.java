/*
 * Declares a package-private class in the driver package that has no fields, constructors or
 * methods.
 */
package com.microsoft.sqlserver.jdbc;

class DDCSwitchMaps {

}
