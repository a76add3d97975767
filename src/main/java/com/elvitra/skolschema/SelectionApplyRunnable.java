/*
 * Runs with a freshly loaded ListDTO to refresh the signature type spinner and the name spinner.
 * First it marks which kinds of items are present and has the owner refill the type spinner, which
 * returns the new entry count. Then it reads the signature mode, picks the matching item array and
 * builds one display label per item. It stores label-to-item and, in some modes, label-to-guid
 * maps on the owner, then installs the labels in the signature spinner. Choosing the last type
 * entry hands over to ManualEntryRunnable instead. Missing data triggers a new fetch through the
 * owner.
 */
package com.elvitra.skolschema;

import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SelectionApplyRunnable implements Runnable
{
  final SelectionLoadRunnable task;
  
  SelectionApplyRunnable(final SelectionLoadRunnable task, final ListDTO listDto)
  {
    this.task = task;
    this.listDto = listDto;
  }

  final ListDTO listDto;

  @Override
  public void run()
  {
    // Populate the name spinner with item names based on the selected mode
    boolean noGuid;
    boolean integrityEquals;
    Long id;
    // Flags in order: class, group, student, teacher, room, resource, subject, course
    boolean[] enableFlags = new boolean[8];
    // Both start as the pre-refill entry count: size is replaced by the refill result when data
    // exist, while origin passes the old count into the refill.
    int size = this.task.typeSpinner.getCount();
    int origin = this.task.typeSpinner.getCount();
    if(listDto != null && listDto.data != null)
    {
      enableFlags[2] = listDto.data.students != null && listDto.data.students.length > 0;
      enableFlags[3] = listDto.data.teachers != null && listDto.data.teachers.length > 0;
      enableFlags[4] = listDto.data.rooms != null && listDto.data.rooms.length > 0;
      enableFlags[5] = listDto.data.resources!= null && listDto.data.resources.length > 0;
      enableFlags[6] = listDto.data.subjects!= null && listDto.data.subjects.length > 0;
      enableFlags[7] = listDto.data.courses!= null && listDto.data.courses.length > 0;
      // Stops once both a class and a non-class group have been seen, e.g. groups [class, group]
      // break after the second item.
      if(listDto.data.groups!= null)
      for(int i = 0; i < listDto.data.groups.length; i++)
      {
        if(listDto.data.groups[i].isClass)
          enableFlags[0] = true;
        else
          enableFlags[1] = true;
        if(enableFlags[0] && enableFlags[1])
          break;
      }

      // Without any other group, the groups count as classes
      if(!enableFlags[1] && listDto.data.groups != null)
        enableFlags[0] = true;

      size = this.task.owner.refillSignatureSpinner(enableFlags, origin, this.task.typeSpinner);
    }

    // With no activity on the owner, nothing beyond the type spinner refill happens.
    if(this.task.owner.getActivity() != null)
    {
      final SignatureMode mode = this.task.owner.signatureModeFromString((String) this.task.owner.signatureModeSpinner.getSelectedItem());
      ListDataItemDTO[] values = null;
      boolean wantClass = true; // isClass wanted in class and group modes
      noGuid = true; // keep no guid for the names
      if(listDto != null && listDto.data != null)
      {
        // With size 5, positions 4 and higher route to manual entry; the loading flag is cleared
        // and the name list is left untouched.
        if(this.task.typeSpinner.getSelectedItemPosition() >= size - 1) // last entry is the manual entry
        {
          this.task.owner.loading = false;
          if(this.task.owner.getActivity() != null)
            this.task.owner.getActivity().runOnUiThread(new ManualEntryRunnable(this));
          return;
        }
        // wantClass is only consulted in CLASS and GROUP modes, and noGuid false makes GROUP,
        // SUBJECT and COURSE record guids. A mode with no case leaves values null, which leads to
        // the refetch branch.
        switch(mode)
        {
          case CLASS:
            values = listDto.data.groups;
            noGuid = true;
            wantClass = true;
            break;
          case GROUP:
            values = listDto.data.groups;
            wantClass = false;
            noGuid = false;
            break;
          case TEACHER:
            values = listDto.data.teachers;
            if(values != null)
            {
              try
              {
                // Only teachers are sorted here; the other arrays keep the order in which they
                // arrived.
                Arrays.sort(values, new ListDataItemComparator(this));
              }
              catch(Exception e)
              {
                Common.logException(e);
              }
            }
            noGuid = true;
            wantClass = true;
            break;
          case STUDENT:
            values = listDto.data.students;
            noGuid = true;
            wantClass = true;
            break;
          case ROOM:
            values = listDto.data.rooms;
            noGuid = true;
            wantClass = true;
            break;
          case RESOURCE:
            values = listDto.data.resources;
            noGuid = true;
            wantClass = true;
            break;
          case SUBJECT:
            values = listDto.data.subjects;
            noGuid = false;
            break;
          case COURSE:
            values = listDto.data.courses;
            noGuid = false;
            break;
        }
      }
      if(listDto != null && listDto.data != null && values != null)
      {
        final Map<String, String> guidStore = new HashMap<String, String>(values.length);
        List<String> names = new ArrayList<>(values.length);
        // Position 0 is the placeholder, so spinner position n shows names element n.
        names.add(0, this.task.context.getString(R.string.choose));
        // Keyed by name
        Map<String, ListDataItemDTO> nameStore = new HashMap<>();
        for(ListDataItemDTO value : values)
        {
          integrityEquals = value.integrity;
          // Items flagged with integrity are skipped entirely.
          if(!integrityEquals)
          {
            boolean group = (mode == SignatureMode.CLASS || mode == SignatureMode.GROUP);
            String t = null;
            // In class and group modes, only items whose isClass matches wantClass get a label;
            // other modes label every item.
            if(!group || value.isClass == wantClass)
            {
              // Label precedence: fullName, prefixed by _class when present (e.g. _class 7A and
              // fullName Math give "7A, Math"). Then last and first name, with class or signature.
              // Then signature, id, displayName, name and timetableViewerId.
              t = value.fullName;
              if(t != null)
              {
                if(value._class != null)
                  t = (value._class + ", " + value.fullName);
              }
              else if(value.firstName != null && value.lastName != null)
              {
                // class, lastname, firstname
                if(value._class != null)
                  t = (value._class + ", " + value.lastName + ", " + value.firstName);
                  // lastname, firstname, signature or lastname, firstname
                else
                  t = value.signature != null ? (value.lastName + ", " + value.firstName + ", " + value.signature) : (value.lastName + ", " + value.firstName);
              }
              else if(value.signature != null)
                t = value.signature;
              else if(value.id != null)
                t = value.id;
              else if(value.displayName != null)
                t = value.displayName;
              else if(value.name != null)
                t = value.name;
              else if (value.timetableViewerId != null)
                t = value.timetableViewerId;
            }

            // Items where every candidate field is null get no entry.
            if(t != null)
            {
              names.add(t);
              nameStore.put(t, value);
              if(!noGuid && t != null)
                guidStore.put(t, value.guid);
            }
          }
        }
        // Keep ITEM in Store
        this.task.owner.dataItemsByName = nameStore;
        // In modes without guids, the owner's previous novaSignatures map is left as it was.
        if(!noGuid)
        {
          this.task.owner.novaSignatures = guidStore;
        }

        // Capture list
        ArrayAdapter<String> aa = new ArrayAdapter<>(
            this.task.context,
            R.layout.spinner_item, names);
        this.task.signatureSpinner.setAdapter(aa);
        // The owner keeps a reference to the same list the adapter displays.
        this.task.owner.signatureList = names;

        // onComplete runs only after the adapter is in place.
        if(this.task.onComplete != null)
          this.task.onComplete.run();
      }
      else // Try Fetching again
      {
        // The error id, if the response carries one, is passed to the refetch; otherwise null is
        // passed.
        id = null;
        try
        {
          if (listDto != null && listDto.error != null)
          id = listDto.error.id;
        }
        catch (Exception e)
        {
          Common.logException(e);
        }
        // Also reached when data exist but the chosen mode's array is null.
        this.task.owner.fetchSignatures(this.task.typeSpinner, this.task.signatureSpinner, this.task.context, id, this.task.isFns);
      }
    }
  }
}
