package model

import java.io.File

// A downloaded file; kind 'v' for video, 'o' for anything else.
data class LocalFileItem(val file: File, val kind: Char)
