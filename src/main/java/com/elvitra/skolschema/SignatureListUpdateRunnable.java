/*
 * Fills the option spinner on the UI thread from the parsed signature items, or starts a new fetch
 * when it is given no list. The displayed labels and a label-to-key map are stored on the owner
 * for later lookups, and the task's onComplete callback runs last.
 */
package com.elvitra.skolschema;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

class SignatureListUpdateRunnable implements Runnable {
    final ArrayList data;
    final SignatureFetchRunnable parent;

    SignatureListUpdateRunnable(SignatureFetchRunnable parent, ArrayList data) {
        this.parent = parent;
        this.data = data;
    }

    @Override
    public void run() {
        // A null list skips the adapter update and falls through to the refetch at the end.
        if (data != null) {
            ArrayList<String> signatureList = new ArrayList<>(data.size());
            HashMap<String, String> novaSignatures = new HashMap<>(data.size());
            // The "choose" entry sits at index 0, so spinner position n matches data item n-1.
            signatureList.add(0, parent.parent.parent.parent.context.getString(R.string.choose));
            for (Object obj : data) {
                NovaSignatureItem item = (NovaSignatureItem) obj;
                // The map is keyed by label so that a selected label can be turned back into its
                // key. When two labels are the same, the later key wins.
                novaSignatures.put(item.value, item.key);
                signatureList.add(item.value);
            }
            ArrayAdapter<String> signatureAdapter = new ArrayAdapter<>(parent.parent.parent.parent.context, R.layout.spinner_item, signatureList);
            // Cached items keyed by name are cleared because they belong to the previous signature
            // list.
            parent.parent.parent.parent.owner.dataItemsByName.clear();
            parent.parent.parent.parent.owner.novaSignatures = novaSignatures;
            parent.parent.parent.parent.optionSpinner.setAdapter(signatureAdapter);
            parent.parent.parent.parent.owner.signatureList = signatureList;
            if (parent.parent.parent.parent.onComplete != null) {
                parent.parent.parent.parent.onComplete.run();
                return;
            }
            return;
        }
        SignatureLoadTask task = parent.parent.parent.parent;
        task.owner.fetchSignatures(task.modeSpinner, task.optionSpinner, task.context, null, false);
    }
}
