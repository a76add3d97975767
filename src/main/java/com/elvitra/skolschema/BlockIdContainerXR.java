package com.elvitra.skolschema;

/* package */ interface BlockIdContainerXR {
}
