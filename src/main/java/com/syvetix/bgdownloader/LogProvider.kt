/*
 * Subclasses FileProvider with no changes, so all its file-sharing behavior is inherited.
 */
package com.syvetix.bgdownloader

import androidx.core.content.FileProvider

class LogProvider : FileProvider()
