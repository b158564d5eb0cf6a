package com.zalrotix.api.internal.genre;

import com.zalrotix.api.internal.error.ErrorCode;

/**
 * The outcome of {@link GenreDatabase#prepare}.
 */
public interface PrepareCallback {

    void onSuccess();

    void onFailure(ErrorCode error);
}
