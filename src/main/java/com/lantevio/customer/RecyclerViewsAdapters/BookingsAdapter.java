/*
 * Lists the customer's bookings, showing barber name, salon, date, start–end time, a pending,
 * confirmed or canceled badge, and the barber's picture read from the barber record. Tapping a row
 * opens the barber's profile through SystemManager.goToBarberProfile. Tapping the cancel button
 * starts a read that loads the barber into SystemManager.chosenBarber and opens a confirmation
 * dialog. A confirmed cancel runs in a fixed order. A connectivity request comes first, then a
 * transaction deletes the barber-side slot, and only once that slot reads as empty is the
 * customer-side entry deleted and an FCM notice sent to the barber. Both sides key the booking by
 * its start time.
 */
package com.lantevio.customer.RecyclerViewsAdapters;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.lantevio.customer.FirebaseNetworkManager;
import com.lantevio.customer.POJO.Barber;
import com.lantevio.customer.POJO.BookedSlotBarber;
import com.lantevio.customer.POJO.BookedSlotCustomer;
import com.lantevio.customer.R;
import com.lantevio.customer.Retrofit.FCMNetworkManager;
import com.lantevio.customer.Retrofit.POJO.RealDateTime;
import com.lantevio.customer.SystemManager;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import de.hdodenhof.circleimageview.CircleImageView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingsAdapter extends RecyclerView.Adapter<BookingsAdapter.BookingsViewHolder> {


    /**
     * Held by reference. Adapter positions index into it for binding, for the picture-read check
     * and for click handling.
     */
    ArrayList<BookedSlotCustomer> myBookings;

    public BookingsAdapter(ArrayList<BookedSlotCustomer> myBookings) {
        this.myBookings = myBookings;
    }

    @Override
    public int getItemCount() {
        return myBookings.size();
    }

    /**
     * Makes one read of the barber record per bind. The row first shows the placeholder; the
     * picture is set only when the record exists, has a URL and the row still shows this barber.
     */
    public void loadBarberProfilePic(BookingsViewHolder holder, String uid){
        // Clearing first matters for recycled rows. A pending Picasso load or the previous
        // booking's picture would otherwise stay or arrive after this bind.
        Picasso.get().cancelRequest(holder.barberProfilePic);
        holder.barberProfilePic.setImageResource(R.drawable.loading_image_picasso_24dp);
        SystemManager.mBarberNodeReference.child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {
                int position = holder.getAdapterPosition();
                // The late answer is dropped unless the row still shows a booking of the barber
                // this read was for. For example, a row is bound to barber A, then rebound to
                // barber B before A's read returns. When A's snapshot arrives, the booking at the
                // holder's position has uid B, which is not A, so the method returns and B's
                // picture is not overwritten. A removed row gives NO_POSITION and is skipped the
                // same way.
                if (position == RecyclerView.NO_POSITION || !myBookings.get(position).getBarberUid().equals(uid)) return;
                if(snapshot.exists()){
                    Barber barber = snapshot.getValue(Barber.class);
                    // Without a URL, and likewise on a cancelled read, the placeholder set before
                    // the read stays.
                    if (barber.getProfilePicURL() != null) {
                        RequestCreator requestCreator = Picasso.get().load(barber.getProfilePicURL());
                        requestCreator.placeholder(R.drawable.loading_image_picasso_24dp);
                        requestCreator.error(R.drawable.image_loading_error);
                        requestCreator.into(holder.barberProfilePic);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull @NotNull DatabaseError error) {

            }
        });
    }

    /**
     * Each of the three badge methods makes exactly one image/text pair visible and the other two
     * INVISIBLE, so a recycled row never shows two states.
     */
    public void showCanceled(BookingsViewHolder holder){

        holder.pendingImg.setVisibility(View.INVISIBLE);
        holder.pendingTxt.setVisibility(View.INVISIBLE);

        holder.canceledImg.setVisibility(View.VISIBLE);
        holder.canceledTxt.setVisibility(View.VISIBLE);

        holder.confirmedImg.setVisibility(View.INVISIBLE);
        holder.confirmedTxt.setVisibility(View.INVISIBLE);

    }

    public void showConfirmed(BookingsViewHolder holder){

        holder.pendingImg.setVisibility(View.INVISIBLE);
        holder.pendingTxt.setVisibility(View.INVISIBLE);

        holder.canceledImg.setVisibility(View.INVISIBLE);
        holder.canceledTxt.setVisibility(View.INVISIBLE);

        holder.confirmedImg.setVisibility(View.VISIBLE);
        holder.confirmedTxt.setVisibility(View.VISIBLE);


    }

    public void showPending(BookingsViewHolder holder){

        holder.pendingImg.setVisibility(View.VISIBLE);
        holder.pendingTxt.setVisibility(View.VISIBLE);

        holder.canceledImg.setVisibility(View.INVISIBLE);
        holder.canceledTxt.setVisibility(View.INVISIBLE);

        holder.confirmedImg.setVisibility(View.INVISIBLE);
        holder.confirmedTxt.setVisibility(View.INVISIBLE);


    }


    @Override
    public void onBindViewHolder(@NonNull @NotNull BookingsViewHolder holder, int position) {

        BookedSlotCustomer booking = myBookings.get(position);
        holder.barberName.setText(booking.getBarberName());

        if (booking.getSalonName() != null) {
            holder.salonName.setText(booking.getSalonName());
        } else {
            holder.salonName.setText(R.string.no_salon);
        }

        holder.bookingDate.setText(booking.getDate());
        String stringStartTime = booking.getStartTimeString();
        String stringEndTime = booking.getEndTimeString();
        String startEnd = stringStartTime + " - " + stringEndTime;
        holder.bookingTime.setText(startEnd);

        // Every bind starts a fresh single read of the barber record, so scrolling back to a row
        // reads it again.
        loadBarberProfilePic(holder, booking.getBarberUid());

        // The confirmation code maps 0 to pending, -1 to canceled and 1 to confirmed. Any other
        // value calls none of the methods, so the badges keep what the row showed from its
        // previous bind or from the layout.
        if (booking.getConfirmation() == 0) {
            showPending(holder);
        } else if (booking.getConfirmation() == -1) {
            showCanceled(holder);
        } else if (booking.getConfirmation() == 1) {
            showConfirmed(holder);
        }


    }

    @NonNull
    @NotNull
    @Override
    public BookingsViewHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_bookings_item, parent, false);
        return new BookingsViewHolder(view);
    }

    /**
     * Click listeners are set once per holder and read the booking by getLayoutPosition() when
     * clicked, because the holder is rebound to other positions.
     */
    public class BookingsViewHolder extends RecyclerView.ViewHolder {


        CircleImageView barberProfilePic;
        TextView barberName, salonName, bookingDate, bookingTime;
        ImageView cancelBookingBtn, canceledImg;
        TextView canceledTxt;

        ImageView pendingImg, confirmedImg;
        TextView pendingTxt, confirmedTxt;

        public BookingsViewHolder(@NonNull @NotNull View itemView) {
            super(itemView);

            barberProfilePic = itemView.findViewById(R.id.barberProfilePic);
            barberName = itemView.findViewById(R.id.barberNameTxt);
            salonName = itemView.findViewById(R.id.salonNameTxt);
            bookingDate = itemView.findViewById(R.id.bookingDateTxt);
            bookingTime = itemView.findViewById(R.id.bookingTimeTxt);
            cancelBookingBtn = itemView.findViewById(R.id.cancelBookingBtn);

            canceledImg = itemView.findViewById(R.id.canceledBadge);
            canceledTxt = itemView.findViewById(R.id.canceledTxt);

            pendingImg = itemView.findViewById(R.id.pendingImg);
            pendingTxt = itemView.findViewById(R.id.pendingTxt);

            confirmedImg = itemView.findViewById(R.id.confirmedImg);
            confirmedTxt = itemView.findViewById(R.id.confirmedTxt);


            cancelBookingBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BookedSlotCustomer booking = myBookings.get(getLayoutPosition());
                    // The barber read runs asynchronously and the dialog opens at once.
                    // chosenBarber changes whenever that read returns, independently of the
                    // dialog.
                    setChosenBarberObjectInSystemManager(booking.getBarberUid());
                    // The booking object taken at click time is passed along and kept by every
                    // later callback. Later changes to the list do not change which booking is
                    // cancelled.
                    showDialogAccept(view.getContext(), booking);
                }


            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    BookedSlotCustomer booking = myBookings.get(getLayoutPosition());
                    SystemManager.goToBarberProfile(context,booking.getBarberUid());
                }
            });


        }

        private void setChosenBarberObjectInSystemManager(String uid) {
            // Ordering by key and matching one uid returns at most one child, because keys under a
            // node are unique. The loop therefore assigns that single barber, and leaves
            // chosenBarber unchanged when no barber matches.
            SystemManager.mBarberNodeReference.orderByKey().equalTo(uid).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull @NotNull DataSnapshot snapshot) {

                    if (snapshot.exists()) {
                        Iterable<DataSnapshot> dataSnapshotIterable = snapshot.getChildren();
                        for (DataSnapshot dataSnapshot : dataSnapshotIterable) {
                            SystemManager.chosenBarber = dataSnapshot.getValue(Barber.class);
                        }

                    }
                }

                @Override
                public void onCancelled(@NonNull @NotNull DatabaseError error) {

                }
            });
        }

        /**
         * Removes the barber's slot at barber uid / start time inside a transaction. Only after
         * the slot reads as empty does it remove the customer's copy and notify the barber.
         */
        public void cancelBookingBarberSideTransaction(Context context, BookedSlotCustomer booking) {
            Log.e("babrerUID",booking.getBarberUid());
            Log.e("bookingStartTime", String.valueOf(booking.getStartTime()));
            // Firebase runs doTransaction against the current value and reruns it if the node
            // changes concurrently, so the delete is based on the latest data.
            SystemManager.mBookedSlotsBarberNodeReference
                    .child(booking.getBarberUid())
                    .child(String.valueOf(booking.getStartTime()))
                    .runTransaction(new Transaction.Handler() {
                        @NonNull
                        @NotNull
                        @Override
                        public Transaction.Result doTransaction(@NonNull @NotNull MutableData currentData) {


                            BookedSlotBarber bookedSlotBarber = currentData.getValue(BookedSlotBarber.class);
                            // A slot that does not exist leaves currentData null. Committing it
                            // keeps the node empty, so onComplete takes the deleted branch in that
                            // case too.
                            if (bookedSlotBarber != null) {
                                //Delete node

                                currentData.setValue(null);



                            } else {
                                Log.e("Error", "Node doesn't exist");
                            }


                            // Committing currentData as it now stands writes null when the slot
                            // was present, which deletes the node.
                            return Transaction.success(currentData);
                        }

                        @Override
                        public void onComplete(@Nullable @org.jetbrains.annotations.Nullable DatabaseError error, boolean committed, @Nullable @org.jetbrains.annotations.Nullable DataSnapshot currentData) {

                            //Transaction completed
                            if (error == null) {

                                // Success is judged by the final snapshot being empty, not by the
                                // committed flag.
                                if (currentData.getValue() == null) {

                                    //Barber node deleted! -> Delete customer node
                                    Log.e("Success", "BookedSlotBarber node deleted!");
                                    // The customer entry is removed only after the barber slot is
                                    // gone, so if the barber side fails the customer still sees
                                    // the booking. The FCM notice is sent right after this call
                                    // and does not wait for the customer-side delete to finish.
                                    cancelBookingClientSide(context,booking);

                                    //Send fcm to barber letting them know that their was a canceled booking on this timestamp
                                    FCMNetworkManager.sendCancelBookingFCMToBarber(context,booking.getStartTime(), booking.getEndTime(), booking.getService().getTitle());

                                } else {
                                    // There was no database error, yet data is still present at
                                    // the slot, so nothing on the customer side is touched.
                                    Log.e("fail", "something wierd happened!");
                                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();

                                }
                            } else {
                                //There was an error with the database while transaction
                                Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                                Log.e("BookingsAdapter", "databaseError");
                                Log.e("database error", error.getMessage());
                                Log.e("db error", error.getDetails());

                            }

                        }
                    });


        }



        /**
         * Writing null deletes the node at customer uid / start time, which needs
         * SystemManager.customer to be set. The success listener shows the booking_canceled toast
         * and the failure listener shows the error toast.
         */
        public void cancelBookingClientSide(Context context, BookedSlotCustomer booking){
            Task<Void> task = SystemManager.mBookedSlotsCustomerNodeReference.
                    child(SystemManager.customer.getUid()).
                    child(String.valueOf(booking.getStartTime())). //Unique key to specify the node of the booking inside the customer node
                            setValue(null);


            //When task is complete

            //If it was successful
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    Toast.makeText(context, R.string.booking_canceled, Toast.LENGTH_LONG).show();
                }
            });

            //If it failed
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull @NotNull Exception e) {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                    Log.e("Cancel booking", "Can't delete booking from client's node");
                }
            });

        }



        /**
         * Asks for confirmation before cancelling the booking whose row was tapped. Choosing yes
         * first calls getRealDateTime as a connectivity check. Only a successful response goes on
         * to the cancel transaction. The returned time itself is not used.
         */
        public void showDialogAccept(Context context, BookedSlotCustomer booking) {


            //Show dialog it's a simple alert dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.alertDialogTheme)); //Alertdialog builder object
            builder.setTitle(R.string.cancel_booking_title); //Set the title
            builder.setMessage(R.string.are_you_sure_msg); //Set the message
            builder.setIcon(R.mipmap.ic_launcher_customer_round); //Set the icon
            builder.setCancelable(false); //Can't be canceled by clicking outside the alertdialog
            // The yes button does not cancel directly. The connectivity check below must succeed
            // first.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    FirebaseNetworkManager.getRealDateTime(new Callback<RealDateTime>() {
                        @Override
                        public void onResponse(Call<RealDateTime> call, Response<RealDateTime> response) {

                            // isSuccessful means an HTTP 2xx status. Any other status shows the
                            // same no-internet dialog as a network failure in onFailure.
                            if (response.isSuccessful()) {
                                // The booking is the one tapped, even if the list has changed
                                // while the response was on its way.
                                cancelBookingBarberSideTransaction(context, booking);

                            } else {
                                SystemManager.showAlertDialog(context, context.getString(R.string.no_internet_title), context.getString(R.string.no_internet_msg));
                            }
                        }

                        @Override
                        public void onFailure(Call<RealDateTime> call, Throwable t) {

                            SystemManager.showAlertDialog(context, context.getString(R.string.no_internet_title), context.getString(R.string.no_internet_msg));

                        }
                    });

                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing no only closes the dialog, and no database work is started.
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();//Create an alert dialog using the builder
            alertDialog.show();//Show the dialog


        }


    }
}
