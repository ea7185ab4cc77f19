/*
 * Holds the avatar editor's state as LiveData for a screen to observe. loadTemplate fetches a
 * template and its gzip-compressed editor JSON, keeps the full data in currentEditorData and
 * publishes a copy without watermark layers. randomizeEditor and selectFirstComponents derive
 * component and toning selections from that published copy, and the setters, addComponent and
 * removeComponent change them directly. markChanged raises the ready flag, and every LiveData
 * write uses value, so these calls belong on the main thread.
 */
package app.avatar.editor

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.abtest.AbFlag
import com.squareup.moshi.Moshi
import com.bratelio.avatar.data.Component
import com.bratelio.avatar.data.DrawerData
import com.bratelio.avatar.data.EditorData
import com.bratelio.avatar.data.EditorDataJsonAdapter
import com.bratelio.avatar.data.Layer
import com.bratelio.avatar.data.ToningColor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.Logger2
import network.ApiClient
import network.decompressGzipBase64
import java.util.Random

class EditorViewModel : ViewModel() {
    companion object

    /**
     * Never reassigned, so loadTemplate drops every watermark layer from the published editor
     * data.
     */
    private val firstRun = true
    private var skipRandomLayers = false

    private val loadingMutable = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = loadingMutable

    private val editorDataSource = MutableLiveData<EditorData>()
    val editorData: LiveData<EditorData> = editorDataSource

    private val drawerDataSource = MutableLiveData<DrawerData>()
    val drawerData: LiveData<DrawerData> = drawerDataSource

    private val selectedLayerSource = MutableLiveData<Layer>()
    val selectedLayer: LiveData<Layer> = selectedLayerSource

    private val componentsSource = MutableLiveData<List<Component>>()
    val components: LiveData<List<Component>> = componentsSource

    private val tonesSource = MutableLiveData<Map<String, ToningColor>>()
    val tonings: LiveData<Map<String, ToningColor>> = tonesSource

    private val readySource = MutableLiveData<Boolean>()
    val ready: LiveData<Boolean> = readySource

    var currentEditorData: EditorData? = null
        private set

    /**
     * Read from the AB flag once, on first use, and cached for this ViewModel; NONE mode adds no
     * locking.
     */
    private val randomLayerEnabled: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        AbFlag.EMOJI_MAKER_RANDOM_LAYER_OPT_ENABLED.isEnabled()
    }

    /**
     * Non-optional layers are always kept. An optional layer survives when nextInt(10) is 4 to 9,
     * a 6 in 10 chance; with skipRandomLayers set it also needs randomLayerEnabled. Returns an
     * empty list before any template is published.
     */
    private fun filterLayers(): List<Layer> {
        val layers = editorDataSource.value?.layers ?: return emptyList()
        return layers.filter {
            val shouldKeep = if (skipRandomLayers && it.opt) {
                randomLayerEnabled && Random().nextInt(10) > 3
            } else {
                !it.opt || Random().nextInt(10) > 3
            }
            shouldKeep
        }
    }

    /**
     * Maps each layer's toning id to one random ToningColor from the matching editor toning.
     * Layers with no id, no match or no colours are left out, and a repeated id keeps the last
     * pick.
     */
    private fun pickTonings(layers: List<Layer>): Map<String, ToningColor> {
        return layers.mapNotNull { layer ->
            layer.toning?.let {
                val editor = editorDataSource.value ?: return@let null
                editor.tonings?.firstOrNull { tone ->
                    tone.id == it
                }?.colors?.randomOrNull()?.let { toningColor ->
                    it to toningColor
                }

            }
        }.toMap()
    }

    /**
     * Download, decompression and parsing run on the IO dispatcher; any failure, including the !!
     * on a JSON null, reaches loadTemplate's catch.
     */
    private suspend fun fetchEditorData(templateId: String): EditorData {
        return withContext(Dispatchers.IO) {
            val compressed = ApiClient.instance.avatarApi.getTemplateEditor(templateId)
            val rawData = compressed.decompressGzipBase64()
            val moshi = Moshi.Builder().build()
            val dataAdapter = EditorDataJsonAdapter(moshi)
            dataAdapter.fromJson(rawData)!!
        }
    }

    fun randomizeEditor() {
        // Layers whose components are null or empty add nothing to the selection.
        val layers = filterLayers()
        // pick random items for each layer
        val components = layers.mapNotNull { layer ->
            layer.components?.randomOrNull()
        }

        // pick random toning colors
        val tonings = pickTonings(layers)
        // Tonings are published before components, and ready is raised only after both are set.
        setTonings(tonings)
        setComponents(components)
        markChanged()
    }

    fun markChanged() {
        readySource.value = true
    }

    fun addComponent(component: Component) {
        val components = componentsSource.value ?: emptyList()
        // Builds a new list, so observers receive a fresh value; duplicates are allowed.
        componentsSource.value = components + component
    }

    fun selectLayer(layer: Layer) {
        selectedLayerSource.value = layer
    }

    fun setComponents(value: List<Component>) {
        componentsSource.value = value
    }

    fun setTonings(tonings: Map<String, ToningColor>) {
        tonesSource.value = tonings
    }

    /**
     * Sets how optional layers are filtered when the editor is randomized.
     */
    fun setSkipRandomLayers(skip: Boolean) {
        this.skipRandomLayers = skip
    }

    fun removeComponent(component: Component) {
        // Does nothing before any list is set; otherwise List minus removes only the first equal
        // element.
        val old = componentsSource.value ?: return
        componentsSource.value = old - component
    }

    fun selectFirstComponents() {
        val data = editorDataSource.value ?: return
        // Replaces the whole selection with the first component of each layer whose bodymark is 1.
        val layers = data.layers.filter { it.bodymark == 1 }
        val firstComps = layers.mapNotNull {
            it.components?.firstOrNull()
        }

        setComponents(firstComps)
        markChanged()

    }

    // Returns the image url of a random component of the watermark layer
    fun getPrimaryComponentId(): String? {
        // Reads the unfiltered data, so the watermark layer is found here even though editorData
        // lacks it; each call picks a new random component.
        val data = currentEditorData ?: return null

        return data.layers.firstOrNull { it.watermark == 1 }?.components?.randomOrNull()?.imageUrl
    }

    fun loadTemplate(templateId: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so LiveData is set directly while the
            // network calls suspend.
            loadingMutable.value = true
            try {
                val template = ApiClient.instance.avatarApi.getTemplate(templateId)
                val editorData = fetchEditorData(templateId)
                // Stores the unfiltered data for getPrimaryComponentId before the filtered copy is
                // published.
                currentEditorData = editorData

                // filter watermark layer if this is first run
                editorData
                    .copy(layers = editorData.layers.filter { !(it.watermark == 1 && firstRun) })
                    .let {
                        editorDataSource.value = it
                    }

                // A null template or initData leaves drawerData at its previous value.
                template?.initData?.let {
                    drawerDataSource.value = it
                }
                // Only reached on success. After a failure, the catch below clears loading.
                loadingMutable.value = false
            } catch (e: Exception) {
                // Failures from either request or from parsing are logged here, and the LiveData
                // values set before the failure stay as they were.
                Logger2.e("EditorViewModel", "failed to get template", e)
                loadingMutable.value = false
            }
        }
    }
}
