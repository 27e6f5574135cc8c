/*
 * An empty class with no members, which the three services take in their constructors.
 */
package app.data.source

class Repository
