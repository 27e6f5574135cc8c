/*
 * Holds the Repository handed to its constructor in a private field.
 */
package app.data

import app.data.source.Repository

class DetailService(private val repository: Repository)
