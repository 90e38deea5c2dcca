/*
 * Holds the state for a track history screen: the history list, the tracks the user has selected,
 * the points of one opened track, a refreshing flag and the last error, all as LiveData for the UI
 * to observe. Each repository call runs on the io scheduler, delivers its results on the main
 * thread, and is stored in the one shared disposable. Starting any new call disposes the previous
 * one, so only the latest request goes on updating these fields. Every failure goes through
 * processError, which also clears refreshing.
 */
package by.telvolin.business.tracker.ui.history

import android.view.View

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import by.telvolin.business.tracker.model.Error
import by.telvolin.business.tracker.model.Point
import by.telvolin.business.tracker.model.Selectable
import by.telvolin.business.tracker.model.TrackInfo
import by.telvolin.business.tracker.model.TrackState
import by.telvolin.business.tracker.network.exception.ApiException
import by.telvolin.business.tracker.repository.history.TrackRepository
import by.telvolin.business.tracker.util.ItemClickListener
import by.telvolin.business.tracker.util.mapToResource

import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class HistoryViewModel @Inject constructor(
    private val repository: TrackRepository,
) : ViewModel() {

    /**
     * Shared by refresh, both removals and getTrackDetails, so a new request drops the
     * subscription of whichever one is still running; onCleared disposes it too.
     */
    private var disposable: Disposable? = null

    val error: MutableLiveData<Error> = MutableLiveData()
    val history: MutableLiveData<ArrayList<Selectable<TrackInfo>>> = MutableLiveData(arrayListOf())
    val selected: MutableLiveData<ArrayList<Selectable<TrackInfo>>> = MutableLiveData(arrayListOf())
    val details: MutableLiveData<List<Point>> = MutableLiveData(emptyList())
    /**
     * Starts as true, so the screen shows loading before the first refresh; every error path sets
     * it back to false.
     */
    val refreshing: MutableLiveData<Boolean?> = MutableLiveData(true)

    val onItemClick: ItemClickListener<Selectable<TrackInfo>> =
        object : ItemClickListener<Selectable<TrackInfo>> {
            override fun onItemClick(view: View, item: Selectable<TrackInfo>, position: Int) {
                // The flag is read as the item's new state: when it is true, the entry at the same
                // position in history is copied as selected, so position must index history.
                if (item.isSelected) {
                    history.value?.get(position)?.let {
                        selected.value?.add(it.copy(isSelected = true))
                        selected.postValue(selected.value)
                    }
                } else {
                    // Deselection matches by track id rather than position, because selected holds
                    // copies in click order, not history order.
                    val selectedTrack = selected.value?.withIndex()?.find {
                        it.value.data.id == item.data.id
                    }
                    if (selectedTrack != null && selectedTrack.index >= 0) {
                        selected.value?.removeAt(selectedTrack.index)
                        selected.postValue(selected.value)
                    }
                }
            }
        }

    fun refresh() {
        disposable?.dispose()
        // Tracks in the DELETED state are dropped, and the rest are wrapped as unselected before
        // reaching history.
        disposable = repository.getHistory()
            .map { it.filter { track -> track.trackState != TrackState.DELETED } }
            .map { it.map { track -> Selectable(track, false) } }
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading) {
                    refreshing.value = true
                }
                if (it.isSuccess) {
                    // Clears the selection before the new list is posted, since the old selected
                    // copies may no longer match the fresh history.
                    deselectAllSelected()
                    refreshing.value = false
                    history.postValue(arrayListOf<Selectable<TrackInfo>>().apply {
                        addAll(
                            it.data ?: emptyList()
                        )
                    })
                }
                if (it.isError) {
                    processError(it.error)
                }
            }
    }

    fun removeAllSelected(onComplete: (List<Long>) -> Unit) {
        // The ids are taken before the request starts, so onComplete gets exactly the ids that
        // were sent, even if the selection changes meanwhile.
        val ids = selected.value?.map { it.data.id } ?: emptyList()
        disposable?.dispose()
        disposable = repository
            .removeTracks(ids)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading) {
                    refreshing.value = true
                }
                if (it.isSuccess) {
                    onComplete(ids)
                    refreshing.value = false
                    deselectAllSelected()
                }
                if (it.isError) {
                    processError(it.error)
                }
            }
    }

    fun remove(track: TrackInfo, onComplete: (Long) -> Unit) {
        disposable?.dispose()
        disposable = repository
            .removeTracks(listOf(track.id))
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading) {
                    refreshing.value = true
                }
                if (it.isSuccess) {
                    refreshing.value = false
                    // Only the selection is pruned here; history is left as it is, and the caller
                    // gets the id through onComplete.
                    selected.value?.removeAll { selectedTrack -> selectedTrack.data.id == track.id }
                    selected.postValue(selected.value)
                    onComplete(track.id)
                }
                if (it.isError) {
                    processError(it.error)
                }
            }
    }

    fun getTrackDetails(id: Long?, onComplete: () -> Unit) {
        // A null id is reported without disposing the current request, so a running call keeps
        // going.
        if (id == null) {
            processError(ApiException(0, "Ошибка", "Не найден трек"))
            return
        }
        disposable?.dispose()
        disposable = repository
            .getDetail(id)
            .mapToResource()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isLoading) {
                    refreshing.value = true
                }
                if (it.isSuccess) {
                    refreshing.value = false
                    // Duplicates go first, then sorting by locationDate; for example points A, B,
                    // A with B earlier become B, A. A null data list stays null and is posted as
                    // is.
                    val sortedPoints = removeDuplicates(it.data)?.sortedWith(compareBy { item -> item.locationDate })
                    details.postValue(sortedPoints)
                    onComplete()
                }
                if (it.isError) {
                    processError(it.error)
                }
            }
    }

    /**
     * Keeps the first of each equal point and their order, using Point equality through contains,
     * which scans the whole list for each point.
     */
    private fun removeDuplicates(points: List<Point>?): List<Point>? {
        if (points != null) {
            val list: ArrayList<Point> = arrayListOf()
            points.forEach {
                if (!list.contains(it)) {
                    list.add(it)
                }
            }
            return list
        }
        return points
    }

    private fun processError(throwable: Throwable?) {
        refreshing.value = false
        try {
            // A null or non-ApiException throwable makes the cast throw, and the catch then falls
            // back to a fixed title with the throwable's own message.
            val apiException = throwable as ApiException
            error.value = Error(apiException.title, apiException.message)
        } catch (e: Exception) {
            e.printStackTrace()
            error.value = Error("Ошибка", (throwable)?.message)
        }
    }

    private fun deselectAllSelected() {
        // Only the old entries are flagged false; selected then gets a new empty list, so later
        // clicks add to a fresh list.
        selected.value?.map { it.isSelected = false }
        selected.postValue(arrayListOf())
    }

    override fun onCleared() {
        disposable?.dispose()
        super.onCleared()
    }

}
