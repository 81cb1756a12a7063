package app.network.model

import com.selmemex.plsdkandroid.model.PLSubjectData
import com.selmemex.plsdkandroid.util.PLError

/**
 * The outcome of one data API request: the subject data, or the error it failed with.
 */
class DataResult(val data: PLSubjectData?, val error: PLError?)
