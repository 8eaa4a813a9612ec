/*
 * A ViewModel with no state or methods of its own.
 */
package video

import androidx.lifecycle.ViewModel

class VideoViewModel : ViewModel()
