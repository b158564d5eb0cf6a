// Part of the small Firestore replacement (see FirebaseFirestore here): a collection, queried whole.
package com.google.firebase.firestore;

import java.util.Collections;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, Collections.emptyList());
    }
}
