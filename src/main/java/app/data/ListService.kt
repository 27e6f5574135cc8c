/*
 * Holds the Repository handed to its constructor in a private field.
 */
package app.data

import app.data.source.Repository

class ListService(private val repository: Repository)
