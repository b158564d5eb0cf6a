// Part of the small Firestore replacement (see FirebaseFirestore here): a query over one collection,
// evaluated against its documents. As in Firestore, a filter matches only documents that hold the field
// with a value of a comparable type (numbers with numbers, strings, booleans, timestamps), and a query
// with a range filter returns its documents ordered by that field, then by id; otherwise by id. get()
// answers with a Task completed on the main thread.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    private final FirebaseFirestore firestore;
    private final String path;
    private final List<Filter> filters;

    Query(FirebaseFirestore firestore, String path, List<Filter> filters) {
        this.firestore = firestore;
        this.path = path;
        this.filters = filters;
    }

    public Query whereEqualTo(String field, Object value) {
        return with(new Filter(field, value, false));
    }

    public Query whereGreaterThan(String field, Object value) {
        return with(new Filter(field, value, true));
    }

    public Task<QuerySnapshot> get() {
        TaskCompletionSource<QuerySnapshot> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(new QuerySnapshot(run()));
            } catch (Exception e) {
                source.setException(e);
            }
            if (FirebaseFirestore.answered != null) {
                FirebaseFirestore.answered.accept(path);
            }
        });
        return source.getTask();
    }

    private Query with(Filter filter) {
        List<Filter> more = new ArrayList<>(filters);
        more.add(filter);
        return new Query(firestore, path, more);
    }

    private List<QueryDocumentSnapshot> run() throws Exception {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        documents:
        for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
            for (Filter filter : filters) {
                if (!filter.matches(document.getValue())) {
                    continue documents;
                }
            }
            DocumentReference reference = new DocumentReference(firestore, path, document.getKey());
            result.add(new QueryDocumentSnapshot(reference, document.getValue()));
        }
        for (Filter filter : filters) {
            if (filter.greaterThan) {
                // stable: documents with equal values stay in id order
                result.sort((a, b) -> compare(a.get(filter.field), b.get(filter.field)));
                break;
            }
        }
        return result;
    }

    /** Null when the two values are not of comparable types. */
    private static Integer compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (isWhole(a) && isWhole(b)) {
                return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String && b instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof Boolean && b instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return null;
    }

    private static boolean isWhole(Object number) {
        return number instanceof Long || number instanceof Integer || number instanceof Short || number instanceof Byte;
    }

    private static final class Filter {
        final String field;
        final Object value;
        final boolean greaterThan;

        Filter(String field, Object value, boolean greaterThan) {
            this.field = field;
            this.value = value;
            this.greaterThan = greaterThan;
        }

        boolean matches(Map<String, Object> fields) {
            if (!fields.containsKey(field)) {
                return false;
            }
            Object actual = fields.get(field);
            Integer order = compare(actual, value);
            if (greaterThan) {
                return order != null && order > 0;
            }
            return order != null ? order == 0 : Objects.equals(actual, value);
        }
    }
}
