/*
 * Identifies a user by uid; mutation and overlay queries filter on it.
 */
package auth

class User(@JvmField val uid: String)
